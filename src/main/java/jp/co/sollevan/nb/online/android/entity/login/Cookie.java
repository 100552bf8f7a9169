/*
 * One cookie held entirely as strings, so secure, max-age and version stay unparsed text.
 * JsoupLoader reads only name and value from a list of these to build the cookies it sends.
 */
package jp.co.sollevan.nb.online.android.entity.login;

public class Cookie {

    public String name;

    public String value;

    public String domain;

    public String path;

    public String secure;

    public String type;

    public String maxage;

    public String version;

    public Cookie(String name, String value, String domain, String path, String secure, String type, String maxage, String version) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.secure = secure;
        this.type = type;
        this.maxage = maxage;
        this.version = version;
    }

}
