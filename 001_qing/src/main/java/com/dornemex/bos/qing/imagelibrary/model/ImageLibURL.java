/*
 * Splits an image-library path into its leading namespace segment, which it calls protocol, and
 * the rest of the path. It then rebuilds the path with known protocol names replaced by NameSpace
 * enum names.
 */
package com.dornemex.bos.qing.imagelibrary.model;

import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;

import java.util.Locale;

public class ImageLibURL {
    private String protocol;
    private String path;

    /**
     * "gallery/public/a/b.png" gives protocol "gallery/public" and path "a/b.png", and
     * "public/x.png" gives "public" and "x.png". A string with no slash makes substring throw
     * StringIndexOutOfBoundsException, and a lone "gallery" makes splitPath[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public ImageLibURL(String urlStr) {
        String[] splitPath = urlStr.split("/");
        if ("gallery".equalsIgnoreCase(splitPath[0])) {
            this.protocol = splitPath[0] + "/" + splitPath[1];
        } else {
            this.protocol = splitPath[0];
        }
        this.path = urlStr.substring(this.protocol.length() + 1);
    }

    /**
     * Matching ignores case by uppercasing with Locale.ENGLISH, and any other protocol is kept as
     * given. For example, "Gallery/User/p.png" becomes "gallery_user/p.png".
     */
    public String fixFullPathNamespace(){
        String upProtocol = protocol.toUpperCase(Locale.ENGLISH);
        String fixProtocol = protocol;
        if (upProtocol.equals("PUBLIC")) {
            fixProtocol = NameSpace.common.name();
        }else if (upProtocol.equals("GALLERY/PUBLIC")){
            fixProtocol = NameSpace.gallery_common.name();
        }else if (upProtocol.equals("GALLERY/USER")){
            fixProtocol = NameSpace.gallery_user.name();
        }

        return fixProtocol + "/" + this.path;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
