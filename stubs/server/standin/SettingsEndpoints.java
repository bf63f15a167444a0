package standin;

/** The settings area's endpoints. */
class SettingsEndpoints {

    SettingsEndpoints(StandInServer server) throws Exception {
    }
}
