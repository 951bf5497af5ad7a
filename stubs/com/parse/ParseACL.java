// Stand-in for the Parse Android SDK's com.parse.ParseACL. Only the members the app calls
// (GossiphubApp.onCreate): the default ACL is recorded; no object is ever saved to parse.com here.
package com.parse;

public class ParseACL {

	private static ParseACL sDefaultACL;
	private static boolean sDefaultACLWithCurrentUser;

	private boolean mPublicReadAccess;

	public ParseACL() {
	}

	public void setPublicReadAccess(boolean allowed) {
		mPublicReadAccess = allowed;
	}

	/** withAccessForCurrentUser: each new object also grants the current user access. */
	public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
		sDefaultACL = acl;
		sDefaultACLWithCurrentUser = withAccessForCurrentUser;
	}
}
