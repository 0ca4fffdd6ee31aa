/*
 * Parses a joined configuration reply into lists of partitions, zones, outputs and scenarios, all
 * within the constructor. The getters then return those same lists, not copies.
 */
package faac.it.homelock.network;

import android.text.TextUtils;

import faac.it.homelock.Output;
import faac.it.homelock.Partition;
import faac.it.homelock.Scenario;
import faac.it.homelock.Zone;

import java.util.ArrayList;

public class SMSConfigParser {

  private ArrayList<Partition> partitionDescriptions = new ArrayList<>();
  private ArrayList<Zone> zoneDescriptions = new ArrayList<>();
  private ArrayList<Output> outputDescriptions = new ArrayList<>();
  private ArrayList<Scenario> scenarioDescriptions = new ArrayList<>();

  public SMSConfigParser(String configSMS) {

    //split messages in descriptions separated by '%': a type char, the id and the name
    // %PA Salotto (partitions A to D are 1 to 4)
    // %U01Porta
    // %Z01Porta Salotto

    String[] messages = configSMS.split("%");
    // The text before the first '%' becomes an empty piece and is skipped; pieces with any other
    // type char are ignored.
    for (String fullDescription : messages) {

      if (!TextUtils.isEmpty(fullDescription)) {

        char descriptionType = fullDescription.charAt(0);
        switch (descriptionType) {

          case 'P': {
            char charId = fullDescription.charAt(1);
            String name = fullDescription.substring(2); //name partizione

            Partition partition = new Partition();
            // A letter maps by its offset from 'A', so 'C' gives 3, while a digit is used as is.
            // The name keeps everything after the id, including the leading space in "%PA
            // Salotto".
            partition.setId(Character.isDigit(charId) ? Character.getNumericValue(charId) : charId - 'A' + 1);
            partition.setName(name);

            partitionDescriptions.add(partition);

            break;
          }
          case 'S':
            // %S1 Funzion1
            char charId = fullDescription.charAt(1);
            // A scenario with nothing after its id is not added.
            if (fullDescription.length() > 2) {
              String name = fullDescription.substring(2); //name scenario

              Scenario scenario = new Scenario();
              scenario.setId(Character.getNumericValue(charId));
              scenario.setName(name);

              scenarioDescriptions.add(scenario);
            }

            break;

          case 'U':
            // The id is the two digits at indexes 1 and 2, so "01" parses to 1. A piece shorter
            // than three chars throws, and a non-numeric id makes Integer.valueOf throw
            // NumberFormatException.
            String stringId = fullDescription.substring(1, 3);
            String name = fullDescription.substring(3);

            Output output = new Output();
            output.setId(Integer.valueOf(stringId));
            output.setName(name);

            outputDescriptions.add(output);

            break;

          case 'Z':
            // Same two-digit, 1-based id layout as outputs, which SMSInfoParser relies on when it
            // indexes its status string with id - 1.
            String stringZoneId = fullDescription.substring(1, 3);
            String zoneName = fullDescription.substring(3);

            Zone zone = new Zone();
            zone.setId(Integer.valueOf(stringZoneId));
            zone.setName(zoneName);

            zoneDescriptions.add(zone);

            break;
        }

      }
    }
  }

  public ArrayList<Output> getOutputDescriptions() {
    return outputDescriptions;
  }

  public ArrayList<Scenario> getScenarioDescriptions() {
    return scenarioDescriptions;
  }

  public ArrayList<Partition> getPartitionDescriptions() {
    return partitionDescriptions;
  }

  public ArrayList<Zone> getZoneDescriptions() {
    return zoneDescriptions;
  }
}
