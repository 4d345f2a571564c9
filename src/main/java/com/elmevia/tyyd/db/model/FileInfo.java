/*
 * Plain holder for a file's URL, name and key strings.
 */
package com.elmevia.tyyd.db.model;

public final class FileInfo {

    public String fileUrl;
    public String fileName;
    public String fileKey;
}
