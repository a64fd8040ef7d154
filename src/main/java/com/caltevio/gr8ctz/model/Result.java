/*
 * Empty marker type that lets PlayerItem and ResultItem be handled together.
 */
package com.caltevio.gr8ctz.model;

public interface Result {

}
