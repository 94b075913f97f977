/*
 * Checks that each request payload survives the trip to JSON inside a ServerRequest and back,
 * keeps its content and carries its own command, and that together the payloads cover every
 * ServerCommand. Alongside this it pins the JSON form of one payload and checks that deploy
 * options, EditInfo and ixvinixStatistic come back unchanged through JsonMapper. A second test
 * covers EditInfo's display text, its equality and its sort order. Both tests share only the fixed
 * timestamp constant.
 */
package de.galvevel.ixvinix.serverinterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galvevel.ixvinix.deployment.DeployOptions;
import de.galvevel.ixvinix.deployment.DeploySchemaRequestPayload;
import de.galvevel.ixvinix.deployment.ReadDIsByProjectRequestPayload;
import de.galvevel.ixvinix.deployment.ReadDeploymentInstanceEventsRequestPayload;
import de.galvevel.ixvinix.entity.artifact.DeleteArtifactRequestPayload;
import de.galvevel.ixvinix.entity.artifact.SaveTreeElementRequestPayload;
import de.galvevel.ixvinix.entity.connections.ReadConnectionsRequestPayload;
import de.galvevel.ixvinix.entity.deletesheet.DeleteSheetRequestPayload;
import de.galvevel.ixvinix.entity.editinfo.ActionEditInfoRequestPayload;
import de.galvevel.ixvinix.entity.editinfo.ArtifactByEditInfoRequestPayload;
import de.galvevel.ixvinix.entity.editinfo.BatchEditInfoRequestPayload;
import de.galvevel.ixvinix.entity.editinfo.ConnectionEditInfoRequestPayload;
import de.galvevel.ixvinix.entity.editinfo.EditInfo;
import de.galvevel.ixvinix.entity.editinfo.EditInfoRequestPayload;
import de.galvevel.ixvinix.entity.editinfo.SheetEditInfoRequestPayload;
import de.galvevel.ixvinix.json.JsonMapper;
import de.galvevel.ixvinix.modules.ixvinixStatistic;
import de.galvevel.ixvinix.serverinterface.request.PayloadWithCommand;
import de.ixvinix.entity.tree.ObjectType;
import de.ixvinix.entity.tree.TreeElement;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PayloadsTest {
	/**
	 * A fixed whole-minute timestamp, so serialized text and display strings can be matched
	 * exactly, seconds included as ":00".
	 */
	private static final LocalDateTime EDITED = LocalDateTime.of(2024, 5, 1, 12, 30);

	@Test
	void everyPayloadSurvivesTheServerRequestWithItsCommand() throws Exception {
		// The position of each payload matters: index 0 (deploy) and index 8 (artifact by edit
		// info) are read back by position further down.
		List<PayloadWithCommand> payloads = List.of(
				new DeploySchemaRequestPayload("{ objectList: [] }", new DeployOptions(Map.of("dbid", "local"))),
				new ReadDIsByProjectRequestPayload(1L), new ReadDeploymentInstanceEventsRequestPayload(2L),
				new EditInfoRequestPayload(3L, ObjectType.SHEET), new ActionEditInfoRequestPayload(4L),
				new BatchEditInfoRequestPayload(5L), new SheetEditInfoRequestPayload(6L), new ConnectionEditInfoRequestPayload(),
				new ArtifactByEditInfoRequestPayload(7L, EDITED), new ReadConnectionsRequestPayload(),
				new DeleteSheetRequestPayload(8L), new DeleteArtifactRequestPayload(9L),
				new SaveTreeElementRequestPayload(new TreeElement(10L, "sheet")));
		// Records the commands actually seen after the trip, so the final check proves coverage
		// rather than trusting the payload list.
		Set<ServerCommand> commands = EnumSet.noneOf(ServerCommand.class);
		for (PayloadWithCommand payload : payloads) {
			// Wraps the payload, writes it to JSON and parses it back, as a request would travel.
			ServerRequest request = ServerRequest.fromJson(JsonMapper.toJson(new ServerRequest(payload)));
			assertEquals(payload.getCommandForPayload(), request.getCommand());
			// Compares the payloads by their JSON text, not with equals, so a field that is lost
			// or renamed in the trip shows up as a text difference.
			assertEquals(JsonMapper.toJson(payload), JsonMapper.toJson(request.getPayload(payload.getClass())));
			commands.add(request.getCommand());
		}
		// Adding a ServerCommand without also adding a payload for it to the list above makes this
		// fail.
		assertEquals(EnumSet.allOf(ServerCommand.class), commands);
		String artifactJson = JsonMapper.toJson(payloads.get(8));
		// Pins the field names and shows that the timestamp is written as ISO local date-time text
		// with a 'T' and no zone, not as numbers.
		assertEquals("{\"artifactId\":7,\"editTimeStamp\":\"2024-05-01T12:30:00\"}", artifactJson);
		// The options map sits nested inside the payload, so this checks that it is read back by
		// key after the full request trip.
		DeploySchemaRequestPayload deploy = ServerRequest.fromJson(JsonMapper.toJson(new ServerRequest(payloads.get(0))))
				.getPayload(DeploySchemaRequestPayload.class);
		assertEquals("local", deploy.getDeployOptions().getOptionString("dbid"));

		EditInfo editInfo = new EditInfo(11L, EDITED, "ann", false);
		// Here equals is relied on, so the fourth constructor argument has to survive the trip as
		// well.
		assertEquals(editInfo, JsonMapper.objectMapper().readValue(JsonMapper.toJson(editInfo), EditInfo.class));
		String statistic = JsonMapper.toJson(new ixvinixStatistic(12L, "deployments", 13L));
		assertEquals(statistic, JsonMapper.toJson(JsonMapper.objectMapper().readValue(statistic, ixvinixStatistic.class)));
		// The value must appear as a number, not as quoted text.
		assertTrue(statistic.contains("\"value\":13"), statistic);
	}

	@Test
	void editInfoTextAndOrdering() {
		// An EditInfo built without arguments gives fixed placeholder text.
		assertEquals("not yet edited", new EditInfo().getEditInfoString());
		EditInfo edited = new EditInfo(1L, EDITED, "ann");
		// The user name, then a newline, then the time as "yyyy-MM-dd HH:mm:ss".
		assertEquals("ann\n2024-05-01 12:30:00", edited.getEditInfoString());
		// Equality covers more than id, time and user: the three-argument form is not equal to the
		// four-argument form given false.
		assertNotEquals(edited, new EditInfo(1L, EDITED, "ann", false));

		EditInfo undated = new EditInfo(2L, null, "bob");
		EditInfo older = new EditInfo(3L, EDITED.minusDays(1), "cy");
		List<EditInfo> infos = new ArrayList<>(List.of(undated, edited, older));
		// Sorting runs from the oldest time to the newest, and an info with no time goes last,
		// even though it was first in the input.
		infos.sort(EditInfo::compareTo);
		assertEquals(List.of(older, edited, undated), infos);
	}
}
