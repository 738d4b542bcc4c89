package com.pelbenia.cardgame.poker;

import ca.ualberta.cs.poker.Card;
import ca.ualberta.cs.poker.Hand;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Paints a tiled deck as backdrop and the table with up to five seats. A player's seat is his
 * position in playerStandings, which is his order of first appearance.
 */
public class PokerTablePanel extends JPanel {

	private static final Image BACKGROUND_IMAGE;

	private static final int COIN_OVERLAP_OFFSET = 4;

	/**
	 * Data structure holding all the information on a player. So far this is limited to the name, chip count and the current hand.
	 */
	private class PlayerStandingData {
		String playerName;
		int chipCount;
		Hand hand;

		public PlayerStandingData( String playerName, int chipCount, Hand hand ) {
			this.playerName = playerName;
			this.chipCount = chipCount;
			this.hand = hand;
		}
	}

	/**
	 * Parallel to COIN_VALUES: image i shows a coin worth COIN_VALUES[i].
	 */
	private static final Image[] COIN_IMAGES = new Image[6];

	/**
	 * Must stay in ascending order; drawCoinStack walks it from the end for its greedy split.
	 */
	private static final int[] COIN_VALUES = new int[] {
		1, 5, 10, 25, 50, 100
	};

	/**
	 * Per-seat arrays are indexed by seat 0..4; the fifth entry is the centre position.
	 */
	private static final int[] COIN_GROUP_X_OFFSET = new int[] {
		18, 564, 18, 564, 292
	};
	private static final int[] COIN_GROUP_Y_OFFSET = new int[] {
		105, 105, 329, 329, 223
	};

	/**
	 * Indexed by coin type, not by paint order.
	 */
	private static final int[] COIN_STACK_X_OFFSET = new int[] {
		41, 32, 25, 16, 9, 0
	};
	private static final int[] COIN_STACK_Y_OFFSET = new int[] {
		10, 0, 14, -4, 10, 0
	};

	/**
	 * Stacks later in this list are painted over earlier ones, so reordering changes which stacks
	 * overlap.
	 */
	private static final int[] COIN_STACK_PAINTORDER = new int[] {
		5, 3, 1, 4, 2, 0
	};

	private static final Image[] CARDS_SPADES_IMAGES = new Image[13];

	private static final Image[] CARDS_HEARTS_IMAGES = new Image[13];

	private static final Image[] CARDS_CLUBS_IMAGES = new Image[13];

	private static final Image[] CARDS_DIAMONDS_IMAGES = new Image[13];

	/**
	 * Indexed [seat][card][x, y]; each seat has five card slots.
	 */
	private static final int[][][] CARD_POSITIONS = new int[][][] {
		{
			{ 31, 156 }, { 85, 136 }, { 139, 156 }, { 193, 136 }, { 247, 156 }
		},
		{
			{ 355, 156 }, { 409, 136 }, { 463, 156 }, { 517, 136 }, { 571, 156 }
		},
		{
			{ 31, 380 }, { 85, 400 }, { 139, 380 }, { 193, 400 }, { 247, 380 }
		},
		{
			{ 355, 380 }, { 409, 400 }, { 463, 380 }, { 517, 400 }, { 571, 380 }
		},
		{
			{ 194, 268 }, { 248, 268 }, { 302, 268 }, { 356, 268 }, { 410, 268 }
		}
	};

	private static final Color COLOR_NORMAL = Color.YELLOW;
	private static final Color COLOR_BROKE = Color.RED;

	/**
	 * Name positions are in table-image coordinates, like the coin and card offsets.
	 */
	private static final int[] NAME_X_OFFSET = new int[] {
		85, 463, 85, 463, 463
	};
	private static final int[] NAME_Y_OFFSET = new int[] {
		120, 120, 369, 369, 288
	};

	private Vector<PlayerStandingData> playerStandings;
	/**
	 * Guards playerStandings between the setters, which may run on any thread, and painting.
	 */
	private final Object lock;


	// Loads all the graphic resources
	static {
		// Runs when the class is loaded, so the application instance must already exist.
		ResourceMap resourceMap = Application.getInstance( PokerServerGuiApp.class ).getContext().getResourceMap( PokerTablePanel.class );

		BACKGROUND_IMAGE = resourceMap.getImageIcon( "backgroundImage.imageIcon" ).getImage();

		for ( int i = 0; i < COIN_IMAGES.length; i++ ) {
			COIN_IMAGES[i] = resourceMap.getImageIcon( "coins.imageIcon[" + i + "]" ).getImage();
		}

		for ( int i = 0; i < CARDS_SPADES_IMAGES.length; i++ ) {
			CARDS_SPADES_IMAGES[i] = resourceMap.getImageIcon( "spades.imageIcon[" + i + "]" ).getImage();
		}
		for ( int i = 0; i < CARDS_HEARTS_IMAGES.length; i++ ) {
			CARDS_HEARTS_IMAGES[i] = resourceMap.getImageIcon( "hearts.imageIcon[" + i + "]" ).getImage();
		}
		for ( int i = 0; i < CARDS_CLUBS_IMAGES.length; i++ ) {
			CARDS_CLUBS_IMAGES[i] = resourceMap.getImageIcon( "clubs.imageIcon[" + i + "]" ).getImage();
		}
		for ( int i = 0; i < CARDS_DIAMONDS_IMAGES.length; i++ ) {
			CARDS_DIAMONDS_IMAGES[i] = resourceMap.getImageIcon( "diamonds.imageIcon[" + i + "]" ).getImage();
		}
	}

	public PokerTablePanel() {
		this.playerStandings = new Vector<PlayerStandingData>( PokerServer.MAXIMUM_NUMBER_OF_PLAYERS );
		this.lock = new Object();

		initComponents();
	}

	private void initComponents() {
		// Loads resources through framework application.getContext().getResourceMap();
		javax.swing.GroupLayout layout;
		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.pelbenia.cardgame.poker.PokerServerGuiApp.class).getContext().getResourceMap(PokerTablePanel.class);

		this.setBackground(resourceMap.getColor("Form.background"));
		this.setMaximumSize(new java.awt.Dimension(640, 480));
		this.setMinimumSize(new java.awt.Dimension(640, 480));
		this.setName("Form"); // NOI18N
		this.setPreferredSize(new java.awt.Dimension(640, 480));

		layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 640, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGap(0, 480, Short.MAX_VALUE)
				);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent( g );

		drawDeck( g );

		drawGame( g );
	}

	/**
	 * Matches by exact name. An unknown name gets the next seat with no hand yet.
	 */
	public void setPlayerStanding( String playerName, int chipCount ) {
		synchronized( this.lock ) {
			// See if the player is already there and set its value to the given chips.
			boolean playerFound = false;
			for ( int i = 0; i < this.playerStandings.size(); i++ ) {
				PlayerStandingData currentData = this.playerStandings.elementAt( i );
				if ( currentData.playerName.equals( playerName ) ) {
					currentData.chipCount = chipCount;
					playerFound = true;
					break;
				}
			}

			if ( !playerFound ) {
				this.playerStandings.addElement( new PlayerStandingData( playerName, chipCount, null ) );
			}
		}

		// repaint only schedules painting, so it is called outside the lock.
		repaint();
	}

	/**
	 * An unknown name gets the next seat with 0 chips, which draws its name in the broke color.
	 */
	public void setPlayerHand( String playerName, Hand hand ) {
		synchronized( this.lock ) {
			// See if the player is already there and set its hand to the given one.
			boolean playerFound = false;
			for ( int i = 0; i < this.playerStandings.size(); i++ ) {
				PlayerStandingData currentData = this.playerStandings.elementAt( i );
				if ( currentData.playerName.equals( playerName ) ) {
					currentData.hand = hand;
					playerFound = true;
					break;
				}
			}

			if ( !playerFound ) {
				this.playerStandings.addElement( new PlayerStandingData( playerName, 0, hand ) );
			}
		}

		repaint();
	}

	/**
	 * Later players take seats starting from 0 again.
	 */
	public void clearPlayers() {
		synchronized( this.lock ) {
			this.playerStandings.clear();
		}

		revalidate();
		repaint();
	}

	/**
	 * Tiles card images row by row, cycling through the suits, until the next image would reach
	 * the bottom edge.
	 */
	private void drawDeck( Graphics g ) {
		final int margin = 10;
		int x = margin;
		int y = margin;

		// Poor man's linear container.
		Image[][] deck = new Image[4][];
		deck[0] = CARDS_SPADES_IMAGES;
		deck[1] = CARDS_HEARTS_IMAGES;
		deck[2] = CARDS_CLUBS_IMAGES;
		deck[3] = CARDS_DIAMONDS_IMAGES;

		// Walk through the deck repeatedly until the panel is filled
		while ( true ) {
			for ( int suit = 0; suit < deck.length; suit++ ) {
				for ( int i = 0; i < deck[suit].length; i++ ) {
					// Uses >=, so an image never touches the right edge.
					if ( x + deck[suit][i].getWidth( null ) >= getWidth() ) {
						// We have to switch to the next row
						x = margin;
						y +=
							// Height of the last image plus margin.
							deck[suit][i].getHeight( null ) + margin;
					}

					if ( y + deck[suit][i].getHeight( null ) >= getHeight() ) {
						// Panel is full
						return;
					}

					g.drawImage( deck[suit][i], x, y, null );
					// Push the picture to display next to the last one, including margin
					x += deck[suit][i].getWidth( null ) + margin;
				}
			}
		}

	}

	private void drawTableBackground( Graphics g ) {
		g.drawImage( BACKGROUND_IMAGE, 0, 0, Color.GREEN, null );
	}

	private void drawGame( Graphics g ) {
		Graphics tableGraphics = null;
		Font nameFont = null;
		try {
			// Sets the painting position to that of the poker table (full size)
			tableGraphics = g.create( ( getWidth() - BACKGROUND_IMAGE.getWidth( null ) ) / 2, ( getHeight() - BACKGROUND_IMAGE.getHeight( null ) ) / 2, BACKGROUND_IMAGE.getWidth( null ), BACKGROUND_IMAGE.getHeight( null ) );

			drawTableBackground( tableGraphics );

			// Base name font on current font settings
			nameFont = g.getFont().deriveFont( g.getFont().getSize() * 2.0f );
			tableGraphics.setFont( nameFont );

			synchronized( this.lock ) {
				// Draw the coins for all players
				for ( int i = 0; i < this.playerStandings.size(); i++ ) {
					PlayerStandingData currentData = this.playerStandings.elementAt( i );

					drawCoinStack( tableGraphics, i, currentData.chipCount );

					drawCards( tableGraphics, i, currentData.hand );

					// Draw the name using the player coloring
					tableGraphics.setColor( currentData.chipCount > 0 ? COLOR_NORMAL : COLOR_BROKE );
					tableGraphics.drawString( currentData.playerName, NAME_X_OFFSET[i], NAME_Y_OFFSET[i] );
				}
			}
		}
		finally {
			// Only the copy created above is disposed; g belongs to Swing.
			if ( tableGraphics != null ) {
				tableGraphics.dispose();
			}
		}
	}

	/**
	 * Greedy split from the highest denomination. Example: 137 gives 1 x 100, 1 x 25, 1 x 10 and 2
	 * x 1. A negative total yields no coins.
	 */
	private void drawCoinStack( Graphics g, int playerPositionIndex, int totalChipCount ) {
		int GROUP_X = COIN_GROUP_X_OFFSET[playerPositionIndex];
		int GROUP_Y = COIN_GROUP_Y_OFFSET[playerPositionIndex];

		// Number of coins for each coin type.
		int[] numberOfCoins = new int[COIN_VALUES.length];

		// Translate the total chip count into a series of coins to paint in the above stacks, from high-denomination to lowest.
		for ( int coinIndex = COIN_VALUES.length - 1; coinIndex >= 0; coinIndex-- ) {
			// Determine number of coins for the current coin type.
			numberOfCoins[coinIndex] = totalChipCount / COIN_VALUES[coinIndex];
			// Grab current coin amount of remainder to pass to next stack.
			totalChipCount -= numberOfCoins[coinIndex] * COIN_VALUES[coinIndex];
		}

		// Now that we have the number of coins for each type, we should paint them using the current coin paint order and stack offsetting.
		for ( int paintIndex = 0; paintIndex < COIN_STACK_PAINTORDER.length; paintIndex++ ) {
			// Current coin type.
			int coinIndex = COIN_STACK_PAINTORDER[paintIndex];
			// Current stack position
			int x = GROUP_X + COIN_STACK_X_OFFSET[coinIndex];
			int y = GROUP_Y + COIN_STACK_Y_OFFSET[coinIndex];
			// Draw all the coins for this stack, offsetting each time
			for ( int stackIndex = 0; stackIndex < numberOfCoins[coinIndex]; stackIndex++ ) {
				g.drawImage( COIN_IMAGES[coinIndex], x, y, null );
				// Make the stack height effect
				y -= COIN_OVERLAP_OFFSET;
			}
		}
	}

	private void drawCards( Graphics g, int playerPositionIndex, Hand hand ) {
		if ( hand == null ) {
			return;
		}

		int[][] cardPositions = CARD_POSITIONS[playerPositionIndex];

		// Cards beyond the five slots are not drawn.
		for ( int i = 0; i < hand.size() && i < cardPositions.length; i++ ) {
			// Hand positions are 1-based here.
			Card currentCard = hand.getCard( i + 1 );

			// First reflect the suit as obtained from the card.
			int suit = currentCard.getSuit();
			Image[] suitImages =
				suit == Card.SPADES ? CARDS_SPADES_IMAGES :
					suit == Card.HEARTS ? CARDS_HEARTS_IMAGES :
						suit == Card.CLUBS ? CARDS_CLUBS_IMAGES :
							suit == Card.DIAMONDS ? CARDS_DIAMONDS_IMAGES : null;

			// Same drill for rank
			int rank = currentCard.getRank();
			// Ace is actually a "1" in the game, quite inconvenient
			int imageIndex =
				rank == Card.ACE ? 0 : rank + 1;

			g.drawImage( suitImages[imageIndex], cardPositions[i][0], cardPositions[i][1], null );
		}
	}

}
