package standin;

/**
 * Stand-in for Rosetta's licence server (not the real one): License/Activate receives the
 * activation form (ActivationPin, ConfigKey, EncryptedData) and always refuses it, so no licence is
 * ever issued. Open: the licence client sends no device token.
 */
class LicenseEndpoints {

    LicenseEndpoints(StandInServer server) {
        server.handle("/License/Activate", true, request -> request.sendResult(403, "This licence server issues no licences."));
    }
}
