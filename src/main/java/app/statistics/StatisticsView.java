/*
 * Single callback through which the loader hands the screen its URLs and cookies.
 */
package app.statistics;

import mvp.MvpView;

import com.dorrefen.bk.engine.net.UrlWithCookies;

import java.util.List;

interface StatisticsView extends MvpView {
    void showStatistics(String url, String html, List<UrlWithCookies> statModels);
}
