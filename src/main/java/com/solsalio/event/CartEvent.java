package com.solsalio.event;

/**
 * Posted by CartProductAdapter when a cart row changes. Type "r" carries the edited remark text
 * of the row at pos in content.
 */
public class CartEvent {
    public final String type;
    public final int pos;
    public final String content;

    public CartEvent(String type, int pos, String content) {
        this.type = type;
        this.pos = pos;
        this.content = content;
    }
}
