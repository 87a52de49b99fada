/*
 * Mutable field holder for one article; ids, counts and flags default to zero or false, and
 * strings to null, until filled.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 资讯类
 *
 */
public class Article {
  public int a_id;
  public String title;
  public String image;
  public String created;
  public String content;
  public String tags;
  public int category_id;
  public int sort;
  public boolean title_display;
  public boolean visibility;
  public String modified;
  public long modifier;
  public String modifier_name;
  public int creator;
  public String creator_name;
  public int power;
  public int hit;
}
