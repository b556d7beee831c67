/*
 * Shows diagnostic entries as one text line per row and opens a detail screen when a line is
 * tapped. Each line starts with a bracketed label chosen by the entry's type code, followed by its
 * title and its date, with the date cut to eight characters when longer. The tap handler captures
 * the entry's id, type and title. It starts one of two activities and passes these values as
 * intent extras.
 */
package com.team.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.team.child.model.NewDeagnostics;
import com.team.child.ui.DeagPhotoShowActivity;
import com.team.child.ui.ShowDeaDetailActivity;
import com.team.nj.child.R;

import java.util.List;

/**
 * Diagnostics ListView Adapter
 */
public class DeagnosticAdapter extends BaseAdapter {
    private List<NewDeagnostics> mList;

    private Context mContext;

    public DeagnosticAdapter(Context pContext, List<NewDeagnostics> pList) {
        mContext = pContext;
        mList = pList;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each row gets
        // fresh views and its own click listener.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_deagitem, null);
        if (view != null) {
            TextView infoTv = (TextView) view.findViewById(R.id.deaginfoview);
            String dt = mList.get(position).getDate();
            // Only dates longer than eight characters are cut. A short date is shown as it is, and
            // a null date appears as the text "null" in the concatenation below.
            if (dt != null && dt.length() > 8)
                dt = dt.substring(0, 8);

            final String id = mList.get(position).getId();
            final String type = mList.get(position).getType();
            final String title = mList.get(position).getTitle();
            // Type 101 gets a location-style label, types 1 and 2 share one label, and 102 gets
            // another. Any other code, including null, falls back to the generic label.
            if ("101".equals(type)) {
                infoTv.setText("[诊疗记录]地点：" + title + "  " + dt);
            } else if ("1".equals(type) || "2".equals(type)) {
                infoTv.setText("[测评分类]" + title + " " + dt);
            } else if ("102".equals(type)) {
                infoTv.setText("[预诊记录]" + title + " " + dt);
            } else {
                infoTv.setText("[记录]" + title + " " + dt);
            }

            infoTv.setTextColor(Color.BLACK);
            infoTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Code 101 opens the photo view with only the id. Every other code opens the
                    // detail view with id and type, and 102 also passes the title.
                    if (type != null && type.trim().equals("101")) {
                        Intent in = new Intent(mContext, DeagPhotoShowActivity.class);
                        in.putExtra("id", id);
                        mContext.startActivity(in);
                    } else {
                        Intent in = new Intent(mContext, ShowDeaDetailActivity.class);
                        in.putExtra("id", id);
                        in.putExtra("type", type);
                        if (type != null && type.trim().equals("102"))
                            in.putExtra("title", title);
                        mContext.startActivity(in);
                    }
                }
            });

        }
        return view;
    }

}
