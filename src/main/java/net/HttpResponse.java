/*
 * Status code and text body; body is null when no stream could be read.
 */
package net;

public final class HttpResponse {
    public int statusCode;
    public String body;
}
