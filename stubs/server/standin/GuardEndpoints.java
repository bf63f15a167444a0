package standin;

/** The guard area's endpoints. */
class GuardEndpoints {

    GuardEndpoints(StandInServer server) throws Exception {
    }
}
