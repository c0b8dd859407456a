package ch.evvarix.nfcapp.profile.xml;

/**
 * Maps <subprofileref id="…" version="…"/> inside a data profile.
 */
public class SubProfileRef extends ProfileIdentity {
}
