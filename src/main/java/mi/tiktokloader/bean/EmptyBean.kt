/*
 * A class with no members; deserializing JSON into it ignores every field.
 */
package mi.tiktokloader.bean

class EmptyBean
