/*
 * Wraps an OkHttp Cookie so that Java serialization can carry it. Both fields are transient, so
 * writeObject writes the cookie's attributes one by one, and readObject reads them back in the
 * same order and builds a new Cookie from them. The new Cookie goes into clientCookies because the
 * final field cannot be assigned there. getCookies prefers that rebuilt cookie over the one given
 * to the constructor.
 */
package com.zenratix.dwzs2.UtilAll;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableOkHttpCookies implements Serializable {


    private transient final Cookie cookies;
    private transient Cookie clientCookies;

    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    /**
     * 获取到Cookies
     *
     * @return Cookie
     */
    public Cookie getCookies() {
        // Before serialization only cookies is set. After deserialization cookies is null and
        // clientCookies holds the rebuilt value.
        Cookie bestCookies = cookies;
        if (clientCookies != null) {
            bestCookies = clientCookies;
        }
        return bestCookies;
    }

    /**
     * 进行Cookies序列化
     *
     * @param out 写入
     * @throws IOException 异常
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The order of these writes must match the reads in readObject exactly, or every later
        // field is read as the wrong type.
        out.writeObject(cookies.name());
        out.writeObject(cookies.value());
        out.writeLong(cookies.expiresAt());
        out.writeObject(cookies.domain());
        out.writeObject(cookies.path());
        out.writeBoolean(cookies.secure());
        out.writeBoolean(cookies.httpOnly());
        out.writeBoolean(cookies.hostOnly());
        out.writeBoolean(cookies.persistent());
    }


    /**
     * 进行Cookies的反序列化
     *
     * @param in 读取
     * @throws IOException            异常
     * @throws ClassNotFoundException 异常
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);
        // hostOnly decides between hostOnlyDomain and domain, so a host-only cookie stays
        // host-only once restored. secure and httpOnly are applied only when true. persistent is
        // read so the stream position stays in step with writeObject.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookies = builder.build();
    }
}
