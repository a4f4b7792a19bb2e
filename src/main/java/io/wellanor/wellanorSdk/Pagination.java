/*
 * Derives page numbers from an HTTP response's headers. The constructor first collects first,
 * last, next and prev URLs, either from an RFC 5988-style "link" header or, when that header is
 * absent, from X-Next and X-Last. It then computes the current, total, next and previous page
 * numbers from the "page" query parameter of those URLs. The private helpers all read the four URL
 * fields, so they give meaningful results only after the header parsing step has run.
 */
package io.wellanor.wellanorSdk;

import android.net.UrlQuerySanitizer;
import android.webkit.URLUtil;

import retrofit.Response;

public class Pagination {

    private final static String DELIM_LINKS = ",";
    private final static String DELIM_LINK_PARAM = ";";

    private int mCurrentPage;
    private int mNextPage;
    private int mPrevPage;
    @SuppressWarnings("FieldCanBeLocal")
    private int mTotalPages;

    private String last;
    private String first;
    private String prev;
    private String next;

    public Pagination(Response response) {
        mCurrentPage = mTotalPages = mNextPage = mPrevPage = 1;

        final String links = response.headers().get("link");

        if (links == null) {

            // no "link" header: fall back to the X-Next / X-Last headers
            this.next = response.headers().get("X-Next");
            this.last = response.headers().get("X-Last");

        } else {

            /* parse "link" header */
            for (String link: links.split(DELIM_LINKS)) {
                String[] segments = link.split(DELIM_LINK_PARAM);
                // A usable entry needs a URL part plus at least one parameter, e.g. `<...?page=3>;
                // rel="next"` splits into the bracketed URL and ` rel="next"`.
                if (segments.length < 2) continue;

                // check link-value
                String linkPart = segments[0].trim();
                if ( !linkPart.startsWith("<") || !linkPart.endsWith(">")) {
                    continue;
                }

                String url = linkPart.substring(1, linkPart.length()-1);

                // process link-params
                for (int i = 1; i < segments.length; i++) {
                    // The split on "=" happens after trimming, so `rel="next"` gives ["rel",
                    // "\"next\""]. A parameter with spaces around "=" does not match "rel".
                    String[] param = segments[i].trim().split("=");
                    if ((param.length >= 2) && ("rel".equals(param[0]))) {
                        String relValue = param[1];
                        if (relValue.startsWith("\"") && relValue.endsWith("\"")) {
                            relValue = relValue.substring(1, relValue.length()-1);
                        }
                        if ("first".equals(relValue)) {
                            this.first = url;
                        } else if ("last".equals(relValue)) {
                            this.last = url;
                        } else if ("next".equals(relValue)) {
                            this.next = url;
                        } else if ("prev".equals(relValue)) {
                            this.prev = url;
                        }
                    }
                }
            }
        }

        // set pages
        this.mCurrentPage = parseCurrentPage();
        this.mTotalPages = parseTotalPages();
        // The next page is clamped to the current page on the last page, and the previous page is
        // clamped to the current page on page 1; e.g. current 4 of 4 gives next 4 and prev 3.
        this.mNextPage = this.mCurrentPage < this.mTotalPages ? this.mCurrentPage + 1 : this.mCurrentPage ;
        this.mPrevPage = this.mCurrentPage > 1 ? this.mCurrentPage - 1 : this.mCurrentPage ;
    }

    private boolean isFirstPage() {
        return isPaginated() && this.first == null;
    }

    private boolean isLastPage() {
        return isPaginated() && this.last == null;
    }

    private boolean isPaginated() {
        return this.first != null || this.next != null || this.prev != null || this.last != null;
    }

    private int parseCurrentPage() {
        int result = 1;

        if (isPaginated()) {
            if (isLastPage()) {
                // With no last link, the current page is one past prev's page, e.g. prev at page=6
                // gives 7.
                result = parsePageParameter(this.prev) + 1;
            } else if (isFirstPage()) {
                // A missing first link is read as page 1; this check comes only after the
                // last-page case.
                result = 1;
            } else {
                // Middle pages count back from next, e.g. next at page=5 gives current 4.
                result = parsePageParameter(this.next) - 1;
            }
        }

        return result;
    }

    private static int parsePageParameter(String url) {
        int pageParameter = 1;

        // URLs that URLUtil rejects yield page 1 without any parsing.
        if (URLUtil.isValidUrl(url)) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);

            try {
                pageParameter = Integer.parseInt(sanitizer.getValue("page"));
            } catch (NumberFormatException e) {
                // missing or malformed page parameter: keep page 1
            }
        }

        return pageParameter;
    }

    private int parseTotalPages() {
        // On the last page the total equals the current page; otherwise the last link's page is
        // the total, e.g. last at page=9 gives 9.
        return isLastPage() ? parseCurrentPage() : parsePageParameter(this.last) ;
    }

    public int getCurrentPage() {
        return this.mCurrentPage;
    }

    public int getNextPage() {
        return this.mNextPage;
    }

    public int getPrevPage() {
        return this.mPrevPage;
    }

    public int getTotalPages() {
        return this.mTotalPages;
    }

}
