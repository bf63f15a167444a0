package standin;

/** The remote area's endpoints. */
class RemoteEndpoints {

    RemoteEndpoints(StandInServer server) throws Exception {
    }
}
