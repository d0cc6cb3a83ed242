/*
 * Declares a type with no fields, so Gson skips every key under prevRouteData.
 */
package mi.tiktokloader.bean

class PrevRouteData
