/*
 * A compound view that pages through a copy of a comment list one item at a time. It shows the
 * current comment's text and enables the next and previous controls only where a move is possible.
 * setComments, the two show methods and setCurrentComment all change the index and then run the
 * same refresh, which redraws the text, updates the controls and tells the listener. The list and
 * the index act as one state: the list is null exactly when the index is -1.
 */
package lt.cyvania.ozas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.cyvania.ozas.R;
import lt.cyvania.ozas.models.MapComment;

public class CommentsView extends FrameLayout {
    private TextView mTextView;

    private View mControlNext;

    private View mControlPrevious;

    private List<MapComment> mComments = null;

    private int mCurrentIndex = -1;

    private OnCommentChangedListener mListener = null;

    public CommentsView(Context context) {
        super(context);

        initialize(context);
    }
    public CommentsView(Context context, AttributeSet attributes) {
        super(context, attributes);

        initialize(context);
    }
    public CommentsView(Context context, AttributeSet attributes, int defaultStyle) {
        super(context, attributes, defaultStyle);

        initialize(context);
    }

    /**
     * The inflated content becomes the only child. The first refresh runs before any list or
     * listener exists, so the text starts empty, both controls start disabled and no listener is
     * called.
     */
    private void initialize(Context context) {
        View root = View.inflate(context, R.layout.view_comments, null);

        mTextView = (TextView) root.findViewById(R.id.commentText);

        mControlNext = root.findViewById(R.id.commentControlNext);
        mControlNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextComment();
            }
        });

        mControlPrevious = root.findViewById(R.id.commentControlPrevious);
        mControlPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousComment();
            }
        });

        addView(root);

        updateText();
        updateControls();
    }

    public void setOnCommentChangedListener(OnCommentChangedListener listener) {
        mListener = listener;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not appear here, and clamps start
     * into range: with three comments, start 7 becomes 2 and start -4 becomes 0. A null or empty
     * list clears the view and notifies the listener with a null comment and index -1.
     */
    public void setComments(List<MapComment> comments, int start) {
        if(comments == null || comments.isEmpty()) {
            mComments = null;
            mCurrentIndex = -1;
        } else {
            mComments = new ArrayList<MapComment>(comments);
            mCurrentIndex = Math.max(0, Math.min(start, comments.size() - 1));
        }

        onCommentChanged();
    }

    public void showNextComment() {
        if(mComments == null) {
            return;
        }

        // Already at the last comment, so nothing changes and the listener is not called.
        if(mComments.size() - 1 == mCurrentIndex) {
            return;
        }

        mCurrentIndex++;
        onCommentChanged();
    }

    public void showPreviousComment() {
        if(mComments == null) {
            return;
        }

        if(0 == mCurrentIndex) {
            return;
        }

        mCurrentIndex--;
        onCommentChanged();
    }

    /**
     * Unlike the show methods, a bad index here throws instead of being ignored, and it also
     * throws whenever no comments are set.
     */
    public void setCurrentComment(int index) {
        if(index < 0 || mComments == null || index >= mComments.size()) {
            throw new IllegalArgumentException("Index is out of range");
        }

        mCurrentIndex = index;
        onCommentChanged();
    }

    /**
     * Text and controls are updated before the listener runs, so a listener that reads the view
     * sees the new state.
     */
    private void onCommentChanged() {
        updateText();
        updateControls();
        notifyCommentChanged();
    }

    private void updateControls() {
        if(mComments == null || mComments.size() == 0) {
            mControlNext.setEnabled(false);
            mControlPrevious.setEnabled(false);
        } else {
            mControlNext.setEnabled(mCurrentIndex + 1 == mComments.size() ? false : true);
            mControlPrevious.setEnabled(mCurrentIndex == 0 ? false : true);
        }
    }

    private void updateText() {
        if(mComments == null || mComments.size() == 0) {
            mTextView.setText(null);
        } else {
            MapComment comment = mComments.get(mCurrentIndex);
            mTextView.setText(comment.getText());
        }
    }

    private void notifyCommentChanged() {
        if(mListener == null) {
            return;
        }

        if(mComments == null || mComments.size() == 0) {
            mListener.onCommentChanged(this, null, -1);
        } else {
            mListener.onCommentChanged(this, mComments.get(mCurrentIndex), mCurrentIndex);
        }
    }

    public interface OnCommentChangedListener {
        public void onCommentChanged(CommentsView view, MapComment comment, int index);
    }
}
