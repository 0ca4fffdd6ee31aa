/*
 * Checks the SMS layer without a screen. SMSConfigParser splits a config text into partitions,
 * scenarios, outputs and zones. SMSInfoParser writes states into those objects by position. The
 * tests also cover the text of each request class, the body NetworkManager sends, and the round
 * trip of a panel through SharedPreferenceUtils. Robolectric supplies SmsManager and shared
 * preferences, and the sent body is read from the shadow SmsManager.
 */
package faac.it.homelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.SmsManager;

import faac.it.homelock.network.NetworkManager;
import faac.it.homelock.network.SMSConfigParser;
import faac.it.homelock.network.SMSInfoParser;
import faac.it.homelock.network.request.SMSChangeOutput;
import faac.it.homelock.network.request.SMSChangeScenario;
import faac.it.homelock.network.request.SMSChangeZone;
import faac.it.homelock.network.request.SMSConfigRequest;
import faac.it.homelock.network.request.SMSInfoRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The tests expect %P4Box to give partition 4 named Box, %U12Pompa output 12, and %Z36Garage
     * zone 36 named Garage.
     */
    private static final String CONFIG = "%P1Casa%P4Box%S1Notte%S2%S9Giardino%U01Luce%U12Pompa%Z01Porta%Z36Garage";

    @Test
    public void theConfigParserReadsPartitionsScenariosOutputsAndZones() {
        SMSConfigParser parser = new SMSConfigParser(CONFIG);
        List<Partition> partitions = parser.getPartitionDescriptions();
        // Two partitions, P1 and P4, kept in config order.
        assertEquals(2, partitions.size());
        assertEquals(4, partitions.get(1).getId());
        assertEquals("Box", partitions.get(1).getName());

        List<Scenario> scenarios = parser.getScenarioDescriptions(); // S2 has no name
        // Only S1 and S9 remain, so the nameless entry is dropped and index 1 is S9.
        assertEquals(2, scenarios.size());
        assertEquals(9, scenarios.get(1).getId());
        assertEquals("Giardino", scenarios.get(1).getName());

        assertEquals(12, parser.getOutputDescriptions().get(1).getId());
        assertEquals("Pompa", parser.getOutputDescriptions().get(1).getName());
        assertEquals(36, parser.getZoneDescriptions().get(1).getId());
        assertEquals("Garage", parser.getZoneDescriptions().get(1).getName());

        // Partitions may also be given by letter; the first, A, must come out as id 1.
        List<Partition> lettered = new SMSConfigParser("%PA Salotto%PD Box").getPartitionDescriptions();
        // The parser changes the Partition objects it is handed, so the copy list still updates
        // lettered; the leading S makes the first partition state 2 (alarm), and the second ends
        // at state 0.
        new SMSInfoParser(TestApp.info("SrrI", "", ""), new ArrayList<>(lettered), new ArrayList<>(), new ArrayList<>());
        assertEquals(1, lettered.get(0).getId());
        assertEquals(2, lettered.get(0).getState());
        assertEquals(0, lettered.get(1).getState());
    }

    @Test
    public void theInfoParserMapsEachStateByPosition() {
        ArrayList<Partition> partitions = new ArrayList<>();
        ArrayList<Zone> zones = new ArrayList<>();
        ArrayList<Output> outputs = new ArrayList<>();
        // Five objects of each kind get ids 1 to 5, but only four partitions are kept, since an
        // info SMS carries four partition states.
        for (int id = 1; id <= 5; id++) {
            Partition partition = new Partition();
            partition.setId(id);
            Zone zone = new Zone();
            zone.setId(id);
            Output output = new Output();
            output.setId(id);
            if (id <= 4)
                partitions.add(partition);
            zones.add(zone);
            outputs.add(output);
        }
        // Parsing fills the lists in place, and the constructed object is not kept.
        new SMSInfoParser(TestApp.info("ISAD", "aSgrX", "IDIxi"), partitions, zones, outputs);

        // The expected values per position are as follows. Partition letters I, S, A, D give 0, 2,
        // 2, 1. Zone letters a, S, g, r, X give states 1, 2, 3, 0, 0 and inclusion false, true,
        // false, false, true. Output letters I, D, I, x, i give active true, false, true, false,
        // false.
        int[] partitionStates = {0, 2, 2, 1};
        int[] zoneStates = {1, 2, 3, 0, 0};
        boolean[] included = {false, true, false, false, true};
        boolean[] active = {true, false, true, false, false};
        for (int i = 0; i < 5; i++) {
            if (i < 4)
                assertEquals(partitionStates[i], partitions.get(i).getState());
            assertEquals(zoneStates[i], zones.get(i).getState());
            assertEquals(included[i], zones.get(i).isIncluded());
            assertEquals(active[i], outputs.get(i).isActive());
        }
    }

    @Test
    public void theRequestsAndTheSentBodyCarryTheEncodedPin() {
        assertEquals("INFO", new SMSInfoRequest().toSMSRequest());
        assertEquals("CFG_ALL", new SMSConfigRequest().toSMSRequest());
        assertEquals("S07", new SMSChangeScenario(7).toSMSRequest());
        assertEquals("Z04=I", new SMSChangeZone(4, true).toSMSRequest());
        assertEquals("Z04=E", new SMSChangeZone(4, false).toSMSRequest());
        assertEquals("U03=A", new SMSChangeOutput(3, true).toSMSRequest());
        assertEquals("U03=D", new SMSChangeOutput(3, false).toSMSRequest());

        // The sent body must start with $$, then six upper-case hex digits and two letters or
        // digits, and end with the request text, here Z04=E for zone 4 excluded.
        new NetworkManager("3331234567").sendZoneSms("123456", 4, false);
        String body = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(body, body.matches("\\$\\$[0-9A-F]{6}[0-9A-Za-z]{2}Z04=E"));
    }

    @Test
    public void storedListsAndPanelComeBackAsSaved() {
        // storePanel saves a panel built from TestApp.CONFIG and an info SMS; every getter below
        // reads it back from shared preferences.
        TestApp.storePanel();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Casa", SharedPreferenceUtils.getPanel(context).getName());
        assertEquals(TestApp.NUMBER, SharedPreferenceUtils.getPanel(context).getNumber());
        // Index 1 is S3 Giorno, the second named scenario in the config.
        assertEquals("Giorno", SharedPreferenceUtils.getScenarios(context).get(1).getName());
        // Partition 2 takes state 1 from the D in the partition field IDrr.
        assertEquals(1, SharedPreferenceUtils.getPartitions(context).get(1).getState());
        // The second stored zone is Z04; it reads the fourth letter of GrrA, which is A, and comes
        // back as state 1 and included.
        Zone zone = SharedPreferenceUtils.getZones(context).get(1);
        assertEquals(4, zone.getId());
        assertEquals("Finestra", zone.getName());
        assertEquals(1, zone.getState());
        assertTrue(zone.isIncluded());
        // Output U03 reads the third letter of IDD, which is D, so it is stored inactive.
        assertFalse(SharedPreferenceUtils.getOutputs(context).get(1).isActive());
    }
}
