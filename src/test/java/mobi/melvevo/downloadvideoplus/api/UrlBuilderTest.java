/*
 * Checks how UrlBuilder joins parameters onto a base. When the flag is true, the first added
 * parameter follows an ampersand after a base that already has a query. The no-argument form
 * supplies a default base ending in a question mark. urlEncode escapes the plus and at signs.
 */
package mobi.melvevo.downloadvideoplus.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlBuilderTest {

    @Test
    public void queryKeepsOrDropsTheLeadingSeparator() {
        assertEquals("https://api.example/services/app.htm?action=forgot&email=a%2Bb%40mail.example",
                new UrlBuilder("https://api.example/services/app.htm?action=forgot", true)
                        .addParam("email", UrlBuilder.urlEncode("a+b@mail.example")).build());
        assertEquals("https://api.example/services/app.htm?email=a",
                new UrlBuilder().addParam("email", "a").build());
        assertEquals("http://h/p?action=x", new UrlBuilder("http://h/p?action=x", false).build());
    }
}
