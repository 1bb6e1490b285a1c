package com.solvitra.contactbackup.vcfimport.dp;

/**
 * Values shared by several screens.
 */
public class AppConstants {
}
