/*
 * Declares an empty class with no members.
 */
package com.telneria.watchdog.appupdater.service;

public class Utilities {
}
