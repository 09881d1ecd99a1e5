// Stands in for the file picker library's FileItem bean (com.study.fileselectlibrary), which no
// package registry serves: a small replacement written from its callers in this app.
package com.study.fileselectlibrary.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chosen file, by its absolute path. Parcelable, so a list of them travels in an Intent.
 */
public class FileItem implements Parcelable {

    private final String path;

    public FileItem(String path) {
        this.path = path;
    }

    protected FileItem(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
