package com.ralrorix.framework.utils;

/**
 * File util
 * 
 */
public class FileUtil {
}
