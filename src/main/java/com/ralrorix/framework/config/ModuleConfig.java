/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrorix.framework.config;

public class ModuleConfig {
}
