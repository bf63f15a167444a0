package standin;

/** The inbox area's endpoints. */
class InboxEndpoints {

    InboxEndpoints(StandInServer server) throws Exception {
    }
}
