package lt.cyvania.ozas.interfaces;

/**
 * Receives one vote for a participant, along with the time given by the caller.
 */
public interface PollingService {
	void voteForParticipant(long time, String participantData);
}
