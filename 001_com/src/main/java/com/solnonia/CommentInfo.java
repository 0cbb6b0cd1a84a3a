/*
 * Holds one comment's text fields, each starting as an empty string, plus its avatar bitmap. It
 * overrides AppInfo's image hooks so the avatar address serves as the item's image URL and a
 * loaded image is stored as the avatar.
 */
package com.solnonia;

import android.graphics.Bitmap;

/** One comment of a comment page; an AppInfo so the page's loading row can carry a name. */
public class CommentInfo extends AppInfo {
    private String commentId = "";
    private String nickname = "";
    private String commentText = "";
    private String avatarUrl = "";
    private String commentDate = "";
    /**
     * Null until setBitmap hands in a loaded image.
     */
    private Bitmap avatar;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    @Override
    public void setBitmap(Bitmap b) {
        avatar = b;
    }

    /**
     * The avatar address, which stays empty until setAvatarUrl is called.
     */
    @Override
    public String getBitmapUrl() {
        return avatarUrl;
    }
}
