package faac.it.homelock.network;

import faac.it.homelock.Output;
import faac.it.homelock.Partition;
import faac.it.homelock.Zone;

import java.util.ArrayList;

//  0: assente
//  1: Attiva
//  2: Sabotaggio
//  3: Guasto
public class SMSInfoParser {

  //partition status
  private static final int PART_START = 3; //includi e non superare
  private static final int PART_END = 7;

  //zones status  : 0 rest
  //                1 alarm
  //                2 tamper
  //                3 fault
  //  inclusa se maiusc
  private static final int ZONE_START = 10;
  private static final int ZONE_END = 46;

  //outputs status, starting from character, to end
  private static final int OUT_START = 49;

  private ArrayList<Zone> zones;
  private ArrayList<Output> outputs;
  private ArrayList<Partition> partitions;

  public SMSInfoParser(String SMSstatus, ArrayList<Partition> configPartDescription, ArrayList<Zone> configZonesDescription, ArrayList<Output> configOutDescription) {
    String partitionsStatus = SMSstatus.substring(PART_START, PART_END);
    String zonesStatus = SMSstatus.substring(ZONE_START, ZONE_END);

    //outStatus until the end of the message
    String outputsStatus = SMSstatus.substring(OUT_START);

    partitions = new ArrayList<>(configPartDescription);
    zones = new ArrayList<>(configZonesDescription);
    outputs = new ArrayList<>(configOutDescription);


    for (Partition partition : partitions) {
      char state = partitionsStatus.charAt(partition.getId() - 1); //it starts from 0
      int mappedState;
      switch (state) {
        case 'I':
          mappedState = 0;
          break;

        case 'S':
        case 'A':
          mappedState = 2;
          break;

        default:
          mappedState = 1;
          break;

      }
      partition.setState(mappedState);
    }


    for (Zone zone : zones) {
      char state = zonesStatus.charAt(zone.getId() - 1); //it starts from 0

      //check if the state is lower case or uppercase
      char minusState = Character.toLowerCase(state);
      int mappedState;

      switch (minusState) {
        //rest
        default:
          mappedState = 0;
          break;
        case 'a':
          mappedState = 1;
          break;
        case 's':
          mappedState = 2;
          break;
        case 'g':
          mappedState = 3;
          break;
      }

      zone.setState(mappedState);
      zone.setIncluded(state != minusState); //included if the state is uppercase
    }

    for (Output output : outputs) {
      char state = outputsStatus.charAt(output.getId() - 1); //it starts from 0
      output.setActive(state == 'I');
    }

  }

}
