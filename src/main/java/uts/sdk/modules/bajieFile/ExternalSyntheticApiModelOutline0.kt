/*
 * Declares an empty class with no members, fields or methods.
 */
package uts.sdk.modules.bajieFile

class ExternalSyntheticApiModelOutline0
