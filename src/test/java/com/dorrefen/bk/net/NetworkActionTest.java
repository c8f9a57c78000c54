/*
 * Checks how a NetworkAction is built and addressed and how form parameters become a URL query.
 * The builder joins domain and action into the action path and refuses a build without an action,
 * and the host URL must be resolved through a provider before it can be read. ParameterBuilder and
 * UrlUtils are checked for query encoding and for cutting a URL down to its base.
 */
package com.dorrefen.bk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;

/** What the client sends: the action path, its host and the form parameters. */
public class NetworkActionTest {

    @Test
    public void actionJoinsDomainAndActionAndTakesItsHostFromTheProvider() {
        NetworkAction action = NetworkAction.NetworkActionBuilder.newBuilder()
                .domain("HabitatAction/").action("executeMission").build();
        assertEquals("HabitatAction/executeMission", action.getActionUrl());
        assertEquals(0, action.getParameterMap().size());
        // Reading the host before resolveHostUrl throws DumbDeveloperException.
        try {
            action.getHostUrl();
            fail("the host url is unresolved");
        } catch (DumbDeveloperException expected) {
        }
        // The provider maps a type to a host; the assert below shows this action asks for type 1
        // and gets the world host.
        action.resolveHostUrl(type -> type == 1 ? "http://world" : "http://login");
        assertEquals("http://world", action.getHostUrl());

        try {
            NetworkAction.NetworkActionBuilder.newBuilder().domain("HabitatAction/").build();
            fail("an action is required");
        } catch (DumbDeveloperException expected) {
        }
    }

    @Test
    public void parametersAreSentAsAnEncodedQuery() {
        // The null string is left out of the query; the space becomes +, & becomes %26 and
        // Locale.GERMANY is written as de_DE.
        ParameterBuilder parameters = ParameterBuilder.create()
                .putInt("habitatID", 12)
                .putBoolean("all", true)
                .putLocale("lang", Locale.GERMANY)
                .putString("name", "Burg & Tal")
                .putString("skipped", null);
        String url = UrlUtils.appendQuery("http://world/wa/x", parameters.getParameters());
        assertEquals("http://world/wa/x", url.substring(0, url.indexOf('?')));
        // The pairs are compared as sets, so the test does not rely on their order in the query.
        assertEquals(new HashSet<>(Arrays.asList("habitatID=12", "all=true", "lang=de_DE", "name=Burg+%26+Tal")),
                new HashSet<>(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&"))));
    }

    @Test
    public void baseUrlKeepsPortAndPathButDropsTheQuery() throws Exception {
        // Port and path stay; the query and the fragment are dropped.
        assertEquals("http://127.0.0.1:8080/wa/worlds", UrlUtils.buildBaseUrl(new URL("http://127.0.0.1:8080/wa/worlds?x=1#top")));
        assertEquals("https://host/wa", UrlUtils.buildBaseUrl(new URL("https://host/wa")));
    }
}
