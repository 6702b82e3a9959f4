/*
 * Declares a class with no fields, methods or supertype of its own.
 */
package com.alnerio.beercrawler.progress;

public class FriendsMapActivity
{
}
