/*
 * Declares an empty final class with no fields or methods.
 */
package com.calmeto.smartclient.ems.resource;

public final class AttrIds {
}
