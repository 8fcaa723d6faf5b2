/*
 * Declares an empty response error type with no members yet.
 */
package com.pz.xingfutao.api;

public class ResponseError {

}
