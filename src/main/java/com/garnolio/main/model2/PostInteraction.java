/*
 * Mutable record of one action on a post, with setters only and no getters or logic.
 */
package com.garnolio.main.model2;

public class PostInteraction {
    private String post_id;
    private String type;
    private String comment;
    private String reference_id;
    private String id;
    private String liked;
    /**
     * index is an int, so it is 0 when never set. liked is a string, not a boolean, and like the
     * other strings it stays null until set.
     */
    private int index;
    private String flag;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
