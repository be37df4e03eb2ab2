/*
 * Package-private link between MapsBase and Maps that adds no members.
 */
package collections;

class MapsCommon extends MapsBase {
}
