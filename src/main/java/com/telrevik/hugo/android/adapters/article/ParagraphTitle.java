/*
 * Plain holder for a paragraph's type, title, list title and comment count, all set through the
 * constructor and left public.
 */
package com.telrevik.hugo.android.adapters.article;

public class ParagraphTitle {

  public String type;
  public int commentsCount;
  public String title;
  public String titleInList;

  public ParagraphTitle(String type, int commentsCount, String title, String titleInList) {
    this.type = type;
    this.commentsCount = commentsCount;
    this.title = title;
    this.titleInList = titleInList;
  }
}
