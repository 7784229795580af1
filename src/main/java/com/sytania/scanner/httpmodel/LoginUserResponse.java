/*
 * Login reply parsed leniently: strict=false lets unknown elements through. The key block, and
 * each of its key, secret and type values, may be absent, in which case it stays null.
 */
package com.sytania.scanner.httpmodel;

import org.simpleframework.xml.Root;

@Root(strict=false)
public class LoginUserResponse {
    @org.simpleframework.xml.Element(name = "key",required = false)
    public Key mKey;

    public static class Key {

        @org.simpleframework.xml.Element(name = "key",required = false)
        public String sKey;

        @org.simpleframework.xml.Element(name = "secret",required = false)
        public String sSecret;

        @org.simpleframework.xml.Element(name = "type",required = false)
        public String sType;
    }

}
