/*
 * Shows either a remote image loaded with Glide or a text label, inflated from a layout into this
 * frame. Each public method sets the visibility of both children so that one is shown and the
 * other hidden. Inside the layout editor the children are not looked up, so the fields stay null
 * there.
 */
package io.wellanor.modulo.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import io.wellanor.modulo.R;

public class AvatarView extends FrameLayout {

    private ImageView mAvatarView;
    private TextView mInitialsView;

    public AvatarView(Context context) {
        super(context);
        initSubviews(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubviews(context);
    }

    /* View Methods */

    private void initSubviews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, the layout's views become children of this frame.
        inflater.inflate(R.layout.view_avatar, this, true);
        // Returns before the lookup during layout preview, leaving both fields null.
        if (isInEditMode()) { return; }

        mAvatarView = findViewById(R.id.image_avatar);
        mInitialsView = findViewById(R.id.label_initials);

        // With a null name the text is left as the layout set it; only the initials view is made
        // visible.
        setInitials(null);
    }

    /* Public API Methods */

    public void loadAvatar(String imageUrl) {
        // Only null falls back to the text label, and that text is left unchanged; an empty string
        // still goes to Glide.
        if (imageUrl == null) {
            mAvatarView.setVisibility(GONE);
            mInitialsView.setVisibility(VISIBLE);

        } else {
            mInitialsView.setVisibility(GONE);
            mAvatarView.setVisibility(VISIBLE);

            // The same default drawable shows while loading and if loading fails; centerCrop fills
            // the view.
            RequestOptions placeholder = new RequestOptions()
                    .centerCrop()
                    .error(R.drawable.ic_default_avatar)
                    .placeholder(R.drawable.ic_default_avatar);
            // Loads asynchronously and fades the image in when it arrives.
            Glide.with(getContext())
                    .load(imageUrl)
                    .apply(placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mAvatarView);
        }
    }

    public void setInitials(String name) {
        // A null or empty name keeps the previous text but still switches to the text label.
        if (!TextUtils.isEmpty(name)) {
            // The name is split on single spaces, and empty parts from repeated spaces are
            // skipped. For example, "ada  lovelace" gives "al". The case is kept and there is no
            // limit on how many letters are used.
            String[] strings = name.split(" ");
            String initials = "";
            for (String string : strings) {
                if (string.length() > 0) {
                    initials += string.charAt(0);
                }
            }
            mInitialsView.setText(initials);
        }

        mAvatarView.setVisibility(GONE);
        mInitialsView.setVisibility(VISIBLE);
    }

    /**
     * Shows the text as given instead of initials, and hides the image.
     */
    public void setText(String text) {
        mAvatarView.setVisibility(GONE);
        mInitialsView.setVisibility(VISIBLE);
        mInitialsView.setText(text);
    }

}
