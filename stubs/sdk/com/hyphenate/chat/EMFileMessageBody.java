// Stand-in for the Hyphenate chat SDK's file and video message bodies: a local file (with thumbnail and length for videos).
package com.hyphenate.chat;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody {
    final String localUrl, thumb;
    final int length;

    EMFileMessageBody(String localUrl, String thumb, int length) {
        this.localUrl = localUrl;
        this.thumb = thumb;
        this.length = length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getThumbnailUrl() {
        return thumb;
    }

    public int getLength() {
        return length;
    }

    public String getFileName() {
        return new File(localUrl).getName();
    }
}
