import javax.microedition.lcdui.Command;

/**
 * Handles a command issued for an item.
 */
public interface ItemCommandHandler {

  /**
   * Invoked to handle the command
   */
  void handleCommand(Command command, Item item);

}
