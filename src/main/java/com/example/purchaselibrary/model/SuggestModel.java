/*
 * Empty class with no fields or methods.
 */
package com.example.purchaselibrary.model;

public class SuggestModel {
}
