/*
 * Plain data holder for a version record: file paths, size, a plist string, Apple and over flags,
 * name, package name, type, update text and version name.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.file;

public class VerisonModel {
    public String AppStoreFilePath;
    public String ChangeDate;
    public String FilePath;
    public double FileSize;
    public int Id;
    public boolean IsApple;
    public boolean IsOver;
    public String Name;
    public String PackName;
    public String Plist;
    public String Type;
    public String UpdateContent;
    public String VersionName;
}
