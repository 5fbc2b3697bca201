package com.example.browseroverlay.client.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** What the address bar's Enter loads for each kind of input. */
class NormalizeUrlTest {

    @Test
    void schemesBareDomainsSearchesAndBlank() {
        // Surrounding spaces are trimmed; an address with a scheme is kept as is.
        assertEquals("http://127.0.0.1:8080/a", BrowserTab.normalizeUrl("  http://127.0.0.1:8080/a "));
        assertEquals("https://example.org", BrowserTab.normalizeUrl("example.org"));
        assertEquals("https://sub.example.co.uk/path?x=1", BrowserTab.normalizeUrl("sub.example.co.uk/path?x=1"));
        // Spaces become "+" and "?" is percent-encoded.
        assertEquals("https://duckduckgo.com/?q=hello+world%3F", BrowserTab.normalizeUrl("hello world?"));
        // A word with no dot is searched, not loaded.
        assertEquals("https://duckduckgo.com/?q=localhost", BrowserTab.normalizeUrl("localhost"));
        // A space makes it a search even though it starts with a domain.
        assertEquals("https://duckduckgo.com/?q=example.org+is+down", BrowserTab.normalizeUrl("example.org is down"));
        assertEquals("about:blank", BrowserTab.normalizeUrl("   "));
    }
}
