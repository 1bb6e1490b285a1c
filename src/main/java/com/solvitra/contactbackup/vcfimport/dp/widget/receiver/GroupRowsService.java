/*
 * Declares a class with no members, so it has no state or behavior.
 */
package com.solvitra.contactbackup.vcfimport.dp.widget.receiver;

public class GroupRowsService {
}
