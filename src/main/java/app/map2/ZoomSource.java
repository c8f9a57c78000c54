/*
 * Declares read access to the zoom scale shared by both matrix holders.
 */
package app.map2;

public interface ZoomSource {

    double getZoomScale();
}
