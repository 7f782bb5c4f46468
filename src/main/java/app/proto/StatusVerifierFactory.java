/*
 * Declares an l3_2 implementation typed on Status, with no members of its own.
 */
package app.proto;

import s6.l3_2;

public final class StatusVerifierFactory implements l3_2<Status> {}
