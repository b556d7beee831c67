/*
 * Placeholder service: getCheckPhotolist ignores its arguments and always returns a new empty
 * list.
 */
package com.team.child.logic;

import com.team.child.model.Checkphoto;

import java.util.ArrayList;
import java.util.List;

public class CheckPhotoServices {
    
    public List<Checkphoto> getCheckPhotolist(String uid, String cid, String checkcnt) {
        return new ArrayList<Checkphoto>();
    }
 
}
