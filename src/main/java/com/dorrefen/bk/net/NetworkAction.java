/*
 * Describes one server request: an action path made from domain and action, the request
 * parameters, a host URL type and a method type. Instances come only from NetworkActionBuilder.
 * resolveHostUrl later fills in the host URL from a HostUrlProvider keyed by the host URL type,
 * and it must have run before getHostUrl is read.
 */
package com.dorrefen.bk.net;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstracts a network request.
 */
public final class NetworkAction {
  private final String actionUrl;
  private final Map parameters;
  private final int hostUrlType;
  /**
   * The only mutable field; null until resolveHostUrl runs.
   */
  private String hostUrl;
  private final int methodType;

  /**
   * Gets the action url.
   */
  String getActionUrl() {
    return actionUrl;
  }

  /**
   * Gets the parameter map.
   */
  @SuppressWarnings("unchecked")
  Map<String, String> getParameterMap() {
    return parameters;
  }

  /**
   * Gets the method type.
   */
  int getMethodType() {
    return methodType;
  }

  private NetworkAction(String domain, String action, int hostUrlType, int methodType, ParameterProvider provider) {
    // Domain and action are joined with no separator, so "player/" and "info" give "player/info";
    // any slash must be part of one of them.
    this.actionUrl = domain + action;
    // Parameters are taken from the provider once, at build time; with no provider the map is
    // empty.
    this.parameters = provider != null ? provider.getParameters() : new HashMap(0);
    this.hostUrlType = hostUrlType;
    this.methodType = methodType;
  }

  /**
   * Looks up the host url from the hostUrlProvider.
   */
  void resolveHostUrl(HostUrlProvider hostUrlProvider) {
    // Each call overwrites the last, so the same action can be pointed at another host.
    this.hostUrl = hostUrlProvider.hostUrlFor(hostUrlType);
  }

  String getHostUrl() {
    if (hostUrl == null) {
      // A missing resolveHostUrl call fails here instead of yielding a null URL.
      throw new DumbDeveloperException("hostUrl is null. You need to provide a URL by using IHostURLProvider");
    }
    return hostUrl;
  }

  public interface HostUrlProvider {
    String hostUrlFor(int id);
  }

  public interface ParameterProvider {
    Map getParameters();
  }

  @Override
  public String toString() {
    return "NetworkAction{" +
      "mActionUrl='" + actionUrl + '\'' +
      ", mParameterMap=" + parameters +
      ", mHostUrlType=" + hostUrlType +
      ", mHostUrl='" + hostUrl + '\'' +
      ", mMethodType=" + methodType +
      '}';
  }

  public static final class NetworkActionBuilder {
    private String domain;
    private String action;
    private ParameterProvider parameterProvider;
    /**
     * Both types default to 1 when not set.
     */
    private int hostUrlType = 1;
    private int methodType = 1;
    private boolean requireDomain = true;

    private NetworkActionBuilder() {
    }

    public NetworkAction build() {
      // With requireDomain left at true, a null domain or action fails the build; turning it off
      // skips this check.
      if (requireDomain && (domain == null || action == null)) {
        throw new DumbDeveloperException("NetworkAction requires a domain and an action " + domain + " " + action);
      }
      return new NetworkAction(domain, action, hostUrlType, methodType, parameterProvider);
    }

    static NetworkActionBuilder newBuilder() {
      return new NetworkActionBuilder();
    }

    /**
     * Set action url.
     */
    public NetworkActionBuilder action(String action) {
      this.action = action;
      return this;
    }

    /**
     * Set domain url.
     */
    public NetworkActionBuilder domain(String domain) {
      this.domain = domain;
      return this;
    }

    /**
     * Whether build() requires both a domain and an action.
     */
    NetworkActionBuilder requireDomain(boolean required) {
      this.requireDomain = required;
      return this;
    }

    /**
     * Set the host url type.
     */
    NetworkActionBuilder hostUrlType(int hostUrlType) {
      this.hostUrlType = hostUrlType;
      return this;
    }

    /**
     * Set the method type.
     */
    public NetworkActionBuilder methodType(int methodType) {
      this.methodType = methodType;
      return this;
    }

    /**
     * Sets a lazy parameter provider.
     */
    public NetworkActionBuilder parameters(ParameterProvider parameterProvider) {
      this.parameterProvider = parameterProvider;
      return this;
    }
  }

}
