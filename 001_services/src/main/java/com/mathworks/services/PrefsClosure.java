/*
 * Empty package-private class; it declares no fields, constructors or methods.
 */
package com.mathworks.services;

class PrefsClosure {}
