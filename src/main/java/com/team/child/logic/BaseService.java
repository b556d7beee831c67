/*
 * Defines the shared shape of a server-backed service. Subclasses supply the endpoint path and the
 * read and write operations, and they call getClient to get a new JSON-RPC client for that path.
 */
package com.team.child.logic;

import com.team.child.exception.LBSException;
import com.team.child.util.SysConst;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;

/**
 * Base of the server services. Each subclass names its endpoint under SysConst.BaseServerURL and
 * gets a JSON-RPC client for it.
 *
 * @param <T> the data the service reads and writes
 */
public abstract class BaseService<T> {

	public BaseService() {
	}

	/** A new client for BaseServerURL + getRelativeUrl(). */
	protected JSONRPCClient getClient() {
		// A new client is built on every call, so callers should not expect one client to carry
		// state between requests.
		return JSONRPCClient.create(SysConst.BaseServerURL + getRelativeUrl());
	}

	public abstract String getRelativeUrl();

	public abstract List<T> list(String uid) throws LBSException;

	public abstract T view(T t) throws LBSException;

	public abstract boolean del(T t) throws LBSException;

	public abstract boolean add(T t) throws LBSException;

	public abstract T mod(T t) throws LBSException;

	/**
	 * Unless a subclass overrides addInt or modInt, calling either one always throws LBSException.
	 */
	public int addInt(T t) throws LBSException {
		throw new LBSException("Not implement");
	}

	public int modInt(T t) throws LBSException {
		throw new LBSException("Not implement");
	}
}
