/*
 * ArrayAdapter that shows each comment as one line of text. The line has the author's username in
 * bold, then the comment text, then how long ago it was posted. Rows reuse recycled views through
 * a ViewHolder kept in the view's tag.
 */
package com.welrera.pablo.pasos.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.dto.ws.Comment;
import com.welrera.pablo.pasos.utils.Utils;

import java.util.List;

public class CommentListAdapter extends ArrayAdapter<Comment> {
    private Context context;
    private List<Comment> listComments;

    public CommentListAdapter(Context ctx, List<Comment> listArray) {

        super(ctx, R.layout.comment_item, listArray);

        context=ctx;
        this.listComments = listArray;
    }

    static private class ViewHolder{

        private TextView tv;
    }

    @Override
    public int getCount() {

        // Counts the list passed to the superclass, so the row count follows changes made through
        // the adapter.
        return listComments.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent but not attached, so comment_item's layout parameters apply
            // without adding the view twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);

            holder = new ViewHolder();

                holder.tv=convertView.findViewById(R.id.commenttext);
                convertView.setTag(holder);
        } else {
            holder=(ViewHolder) convertView.getTag();
        }

        Comment comment = listComments.get(position);

        // The result looks like "name text (<time since posting>)", with a space between the name
        // and the comment.
        String commenttext = comment.getCreator().getUsername()
                + " " + comment.getCommentText()
                + " (" + Utils.getTimeDiff(comment.getCreateddate(), context) + ")";

        SpannableString spannablecomment = new SpannableString(commenttext);
        // The line starts with the username, so bolding from 0 to its length covers exactly the
        // name.
        spannablecomment.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.getCreator().getUsername().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.tv.setText(spannablecomment);
        convertView.setTag(holder);
        return convertView;
    }
}
