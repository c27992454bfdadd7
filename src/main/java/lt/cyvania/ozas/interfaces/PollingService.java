package lt.cyvania.ozas.interfaces;

/**
 * Receives one vote for a participant, given by id and name.
 */
public interface PollingService {
	void voteForParticipant(long participantId, String name);
}
