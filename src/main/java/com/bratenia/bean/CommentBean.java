/*
 * Holds one stored login: the phone and uid columns of UserDaoImpl's user table.
 */
package com.bratenia.bean;

public class CommentBean {
    public String phone;
    public String uid;
}
