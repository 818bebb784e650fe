/*
 * Builds a randomized quiz of QUESTION_COUNT questions from two binary resources and scores the
 * answers. loadData reads the param resource once: a phrase table, marker characters, placeholder
 * substitutions, and byte offsets for every question record and result record in the vars
 * resource. start draws category and question pairs, and loadQuestions then reads only those
 * records by skipping forward through the vars stream in offset order. nextQuestion, the getters
 * and addScore all work on the shared questionIndex. After the last question, advanceOrFinish
 * turns the per-category scores into bands that select result texts through readResultTexts, and
 * every text shown passes through fillPlaceholders.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

/**
 * Loads the questions, answer options and result texts from the bundled data resources
 * and keeps track of the user's progress and scores.
 */
public class QuestionBank
{
	/**
	 * Number of questions drawn per session; it sizes every per-question array and is the divisor
	 * in getScorePercents and in the result level.
	 */
	public static final int QUESTION_COUNT = 12;

	private String[] categoryNames;

	/**
	 * Parallel arrays indexed by question position: categories[i] selects a row of questionOffsets
	 * and subIndexes[i] a column in that row.
	 */
	private byte[] subIndexes;
	private byte[] categories;
	private String[] questions;
	private String[] hints;
	private byte[][] optionIndexes;
	private byte[][] optionScores;
	private String primaryResult;
	private String secondaryResult;
	/**
	 * Holds -1 after start, so the first nextQuestion call moves it to 0.
	 */
	private byte questionIndex;
	private int[] scores;
	private byte resultLevelValue;
	/**
	 * One band per category, computed in advanceOrFinish and used as the first three indexes into
	 * resultOffsets.
	 */
	private byte[] resultBands;
	private String playerName;
	private String playerTitle;
	private int playerAge;
	private byte[] playerChoices;
	
	/**
	 * Characters that, right after a separator, mark where fillPlaceholders inserts the player's
	 * name, title or age.
	 */
	public char nameMarker;
	public char titleMarker;
	public char numberMarker;
	public String varsResource = "/vars";
	public String paramResource = "/param";
	public String[] phrases;
	/**
	 * Maps a placeholder character to its replacement text, as read from the param resource.
	 */
	public Hashtable placeholderValues;
	/**
	 * questionOffsets[category][subIndex] is the byte offset of that question record in the vars
	 * resource.
	 */
	public int[][] questionOffsets;
	/**
	 * Four ints per band triple: index 0 is where the header text starts, and indexes 1 to 3 are
	 * where the three body texts start, index 1 also serving as the header's end.
	 */
	public int[][][][] resultOffsets;
	
	/**
	 * The three category names fix how many categories scores and bands have.
	 */
	public QuestionBank()
	{
		categoryNames = new String[3];
		categoryNames[0] = Texts.get(36);
		categoryNames[1] = Texts.get(17);
		categoryNames[2] = Texts.get(0);

		loadData();
	}

	/**
	 * Both resource names get an underscore and the ending, so an ending of "en" reads "/vars_en"
	 * and "/param_en".
	 */
	public QuestionBank(String ending)
	{
		categoryNames = new String[3];
		categoryNames[0] = Texts.get(36);
		categoryNames[1] = Texts.get(17);
		categoryNames[2] = Texts.get(0);
		
		varsResource += "_" + ending;
		paramResource += "_" + ending;
		
		loadData();
	}

	/**
	 * Reads the param resource in a fixed order: phrase count and UTF strings, three marker chars,
	 * placeholder count and char/UTF pairs, category count and per category an offset count and
	 * int offsets, then the 3x3x3x4 result offsets, which have no counts. An IOException is only
	 * printed and leaves later fields unset.
	 */
	public void loadData()
	{
		placeholderValues = new Hashtable();
		resultOffsets = new int[3][3][3][4];
		DataInputStream in = null;
		
		try
		{
			System.out.println("|" + paramResource + "|");
			in = new DataInputStream(getClass().getResourceAsStream(paramResource));
			// Counts are signed bytes, so each list holds at most 127 entries.
			phrases = new String[in.readByte()];
			
			for (byte i = 0; i < phrases.length; i++)
			{
				phrases[i] = in.readUTF();
			}

			nameMarker = in.readChar();
			titleMarker = in.readChar();
			numberMarker = in.readChar();
			
			byte phCount = in.readByte();
			
			for (byte i = 0; i < phCount; i++)
			{
				placeholderValues.put(new Character(in.readChar()), in.readUTF());
			}
			
			questionOffsets = new int[in.readByte()][];
			
			for (int i = 0; i < questionOffsets.length; i++)
			{
				questionOffsets[i] = new int[in.readByte()];
				
				for (byte j = 0; j < questionOffsets[i].length; j++)
				{
					questionOffsets[i][j] = in.readInt();
				}
			}
			
			for (byte i = 0; i < resultOffsets.length; i++)
			{
				for (byte j = 0; j < resultOffsets[i].length; j++)
				{
					for (byte k = 0; k < resultOffsets[i][j].length; k++)
					{
						for (byte l = 0; l < resultOffsets[i][j][k].length; l++)
						{
							resultOffsets[i][j][k][l] = in.readInt();
						}
					}
				}
			}
			
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects which questions will be included and their order, resets the user score, and clears other transient data.
	 * 
	 */
	public void start(String name, String title, int age, byte[] choices)
	{
		try
		{
			playerName = name;
			playerTitle = title;
			playerAge = age;
			playerChoices = choices;
			// Reset to -1 so the first nextQuestion call lands on position 0.
			questionIndex = -1;
			scores = new int[categoryNames.length];
			resultBands = new byte[categoryNames.length];
			
			for (int i = 1; i < resultBands.length; i++)
			{
				resultBands[i] = -1;
			}
			
			subIndexes = new byte[QUESTION_COUNT];
			categories = new byte[QUESTION_COUNT];
			
			Random random = new Random();
			
			for (int i = 0; i < QUESTION_COUNT; i++)
			{
				while (true)
				{
					// The unsigned shift makes the random int non-negative before the modulo, so
					// the category is 0 to 2.
					byte category = (byte) ((random.nextInt() >>> 1) % categoryNames.length);
					
					// A category already used four times is redrawn; with 12 questions and 3
					// categories this gives each category exactly four questions, and the loop
					// relies on QUESTION_COUNT not exceeding four times the category count.
					if (isCategoryAvailable(category, i) == false)
					{
						continue;
					}
					
					// A pair already drawn at an earlier position is redrawn unless isBlockedAt
					// lets it through.
					byte subIndex = (byte) ((random.nextInt() >>> 1) % questionOffsets[category].length);
					
					if (isBlockedAt(subIndex, category, i))
					{
						continue;
					}
					
					categories[i] = category;
					subIndexes[i] = subIndex;
					break;
				}
			}
			
			questions = new String[QUESTION_COUNT];
			hints = new String[QUESTION_COUNT];
			optionIndexes = new byte[QUESTION_COUNT][];
			optionScores = new byte[QUESTION_COUNT][];
			
			// loadQuestions fills the four arrays in place, indexed by question position.
			loadQuestions(categories, subIndexes, questions, hints, optionIndexes, optionScores);
		}
		catch (Exception e)
		{
			// Any exception is only printed, so start can return with partial state.
			System.out.println("start() exception: " + e.getClass().getName() + " " + e.getMessage());
		}
	}

	/**
	 * Returns true when this category and subIndex pair was drawn at an earlier position. Category
	 * 2 subIndex 11 when playerChoices[0] is 0, and subIndex 12 when it is 1, always pass and so
	 * may appear twice.
	 */
	private boolean isBlockedAt(int subIndex, int category, int questionIndex)
	{
		if ((category == 2) && (subIndex == 11) && (playerChoices[0] == 0))
		{
			return false;
		}
		
		if ((category == 2) && (subIndex == 12) && (playerChoices[0] == 1))
		{
			return false;
		}
		
		for (int i = 0; i < questionIndex; i++)
		{
			if ((subIndexes[i] == subIndex) && (categories[i] == category))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * No category may show up more than 4 times.
	 */
	private boolean isCategoryAvailable(int category, int questionIndex)
	{
		// Counts earlier positions with this category; the fourth match returns false, so a
		// category stays available while fewer than four earlier positions use it.
		int count = 0;
		final int MAX_CATEGORY_COUNT = 4;
		
		for (int i = 0; i < questionIndex; i++)
		{
			if ((categories[i] == category) && (++count >= MAX_CATEGORY_COUNT))
			{
				return false;
			}
		}
		
		return true;
	}
	
	private String fillPlaceholders(String text)
	{
		// Splits on character 1920; each chunk after the first begins with a three-character code
		// whose first char selects name, title or age, or else a placeholder, and the rest of the
		// chunk is copied as is. A replacement gets a capital first letter when the previous chunk
		// ended in '.', '!' or '?' after trailing whitespace, or when the first chunk is empty.
		String[] chunks = TextUtil.split(text, (char) 1920);
		boolean addInitCap = false;
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < chunks.length; i++)
		{
			char[] chunk = chunks[i].toCharArray();
			
			if (i != 0)
			{
				if (chunk[0] == nameMarker)
				{
					buf.append(playerName);

					if (addInitCap && (playerName.length() > 0))
					{
						buf.setCharAt(buf.length() - playerName.length(), Character.toUpperCase(playerName.charAt(0)));
					}
				}
				else if (chunk[0] == titleMarker)
				{
					buf.append(playerTitle);

					if (addInitCap && (playerTitle.length() > 0))
					{
						buf.setCharAt(buf.length() - playerTitle.length(), Character.toUpperCase(playerTitle.charAt(0)));
					}
				}
				else if (chunk[0] == numberMarker)
				{
					buf.append(playerAge);
				}
				else
				{
					int index = 0;
					
					// Third char 'm' or 'M' uses chunk[playerChoices[0]]; otherwise
					// playerChoices[1] is flipped, so choice 0 uses chunk[1] and choice 1 uses
					// chunk[0], and that char is looked up in placeholderValues.
					if ((chunk[2] == 'm') || (chunk[2] == 'M'))
					{
						index = playerChoices[0];
					}
					else
					{
						index = (playerChoices[1] + 1) % 2;
					}
					
					String matchStr = placeholderValues.get(new Character(chunk[index])).toString();
					buf.append(matchStr);
					
					if (addInitCap && (matchStr.length() > 0))
					{
						buf.setCharAt(buf.length() - matchStr.length(), Character.toUpperCase(matchStr.charAt(0)));
					}
				}

				// Skips the three-character code and copies the rest of the chunk.
				buf.append(chunk, 3, chunk.length - 3);
			}
			else
			{
				buf.append(chunks[i]);
			}
			
			addInitCap = false;

			// Scans backwards from the chunk's end, stopping above index 2 so the code characters
			// are never read as punctuation.
			for (int j = chunk.length - 1; j > 2; j--)
			{
				if ((chunk[j] == ' ') || (chunk[j] == '\n') || (chunk[j] == '\t'))
				{
					continue;
				}
				
				if ((chunk[j] == '.') || (chunk[j] == '!') || (chunk[j] == '?'))
				{
					addInitCap = true;
				}
				
				break;
			}
			
			if ((i == 0) && (chunk.length == 0))
			{
				addInitCap = true;
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * Return the current question to show the user.
	 * 
	 */
	public String getQuestion()
	{
		try
		{
			// An out-of-range questionIndex, such as -1 before the first nextQuestion, is caught
			// and yields an empty string.
			return fillPlaceholders(questions[questionIndex]);
		}
		catch (Exception e)
		{
			System.out.println("getQuestion() exception: " + e.getClass().getName() + " " + e.getMessage());
		}
		
		return "";
	}

	/**
	 * Return the hint for the current question, or null if it has none.
	 * 
	 */
	public String getHint()
	{
		try
		{
			if ((hints[questionIndex] == null) || (hints[questionIndex].trim().length() == 0))
			{
				return null;
			}
			
			return fillPlaceholders(hints[questionIndex]);
		}
		catch (Exception e)
		{
			System.out.println("getHint() exception: " + e.getClass().getName() + " " + e.getMessage());
		}
		
		return "";
	}

	/**
	 * Return whether the current question has a hint.
	 * 
	 */
	public boolean hasHint()
	{
		try
		{
			if ((hints[questionIndex] == null) || (hints[questionIndex].trim().length() == 0))
			{
				return false;
			}
		}
		catch (Exception e)
		{
			System.out.println("hasHint() exception: " + e.getClass().getName() + " " + e.getMessage());
		}
		
		return true;
	}

	/**
	 * Return the zero-based index of the question that is currently being displayed to the user, as ordered by randomization.
	 */
	public int getQuestionIndex()
	{
		return questionIndex;
	}
	
	public String getCategoryName()
	{
		return categoryNames[categories[questionIndex]];
	}
	
	public int getQuestionCount()
	{
		return QUESTION_COUNT;
	}
	
	/**
	 * Advances to the next question.
	 * 
	 * Returns false if there were no remaining questions, or true otherwise.
	 */
	public boolean nextQuestion()
	{
		// Incremented even past the end, so callers check the return value before using the
		// per-question getters.
		questionIndex++;
		
		return (questionIndex < QUESTION_COUNT);
	}

	/**
	 * Computes the results once all questions have been answered.  Returns true if questions remain, or false otherwise.
	 */
	public boolean advanceOrFinish()
	{
		// While questionIndex is below QUESTION_COUNT this only reports that questions remain;
		// once nextQuestion has moved past the last one it computes the results.
		boolean moreQuestions = questionIndex < QUESTION_COUNT;
		Random random = null;
		byte randomNum = 0;
		
		try
		{
			if (moreQuestions == false)
			{
				int totalScore = 0;
				
				for (int i = 0; i < categoryNames.length; i++)
				{
					totalScore += scores[i];
					// Band is max(score - 1, 0) * 3 / 12; a score of 4 gives 0, 5 gives 4*3/12 =
					// 1, and 9 gives 8*3/12 = 2.
					resultBands[i] = (byte) (Math.max(scores[i] - 1, 0) * 3 / 12);
					questionIndex += 2;
				}
				
				random = new Random();
				// Picks one of the three body texts stored for the band triple.
				randomNum = (byte) (Math.abs(random.nextInt()) % categoryNames.length);
				
				String[] results = readResultTexts(resultBands, randomNum);
				
				primaryResult = results[0];
				secondaryResult = results[1];
				
				// max(total - 1, 0) * 3 / 36; a total of 19 gives 18*3/36 = 1.
				resultLevelValue = (byte) (Math.max(totalScore - 1, 0) * 3 / (QUESTION_COUNT * 3));
			}
		}
		catch (Exception e)
		{
			System.out.println("advanceOrFinish() randomNum " + randomNum);
			e.printStackTrace();
		}
		
		return moreQuestions;
	}
	
	public String[] getOptions()
	{
		// Maps the current question's phrase indexes to phrase strings in stored order.
		byte[] indexes = optionIndexes[questionIndex];
		String[] options = new String[indexes.length];
		
		for (int i = 0; i < indexes.length; i++)
		{
			options[i] = phrases[indexes[i]];
		}
		
		return options;
	}
	
	/**
	 * Find the option in the question that corresponds to the user's selection and add the associated scores to the user's total.
	 */
	public void addScore(int option)
	{
		// option is a position in the array from getOptions; its score goes to the current
		// question's category.
		byte pointValue = optionScores[questionIndex][option];
		
		scores[categories[questionIndex]] += pointValue;
	}

	public String getSecondaryResult()
	{
		return fillPlaceholders(secondaryResult);
	}

	public String getPrimaryResult()
	{
		return fillPlaceholders(primaryResult);
	}
	
	public int getResultLevel()
	{
		return resultLevelValue;
	}
	
	public int[] getScorePercents()
	{
		int[] percents = new int[categoryNames.length];
		
		for (int i = 0; i < percents.length; i++)
		{
			// Integer division truncates, so a score of 5 gives 500/12 = 41.
			percents[i] = (100 * scores[i]) / QUESTION_COUNT;
		}
		
		return percents;
	}
	
	/**
	 * Reads the header text and one of the body texts stored for the given result bands.
	 * @param randomIndex A number between 0 and 2 that selects which body text is read.
	 */
	public String[] readResultTexts(byte[] bands, byte randomIndex)
	{
		// Opens the vars resource anew and moves forward only: skip to the header start, read it,
		// then skip on to the chosen body start. skipBytes may skip fewer bytes than asked, so
		// each skip loops until the running count reaches the target.
		DataInputStream in = null;
		int beginHeader = resultOffsets[bands[0]][bands[1]][bands[2]][0];
		int endHeader = resultOffsets[bands[0]][bands[1]][bands[2]][1];
		// randomIndex 0 to 2 selects offset index 1 to 3.
		int endBody = resultOffsets[bands[0]][bands[1]][bands[2]][randomIndex + 1];
		String[] results = new String[2];
		
		try
		{
			in = new DataInputStream(getClass().getResourceAsStream(varsResource));
			
			int skipCount = 0;
			
			while (skipCount < beginHeader)
			{
				skipCount += in.skipBytes(beginHeader - skipCount);
			}
			
			results[0] = in.readUTF();
			// Adds the header's span from the offsets instead of measuring what readUTF consumed,
			// so skipCount matches the stream only if offset index 1 is exactly where the header
			// record ends.
			skipCount += endHeader - beginHeader;
			
			while (skipCount < endBody)
			{
				skipCount += in.skipBytes(endBody - skipCount);
			}
			
			results[1] = in.readUTF();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return results;
	}
	
	/**
	 * This method sorts the selected questions by their offset and loads them from the data resource into the provided arrays.
	 */
	public void loadQuestions(byte[] categories, byte[] subIndexes, String[] questions, String[] hints, byte[][] optionIndexes, byte[][] optionScores)
	{
		DataInputStream in = null;
		
		// Each row holds a record offset, the question's position in the output arrays, and the
		// offset of the record after it.
		int[][] sortRef = new int[questions.length][3];
		
		for (byte i = 0; i < questions.length; i++)
		{
			sortRef[i][0] = questionOffsets[categories[i]][subIndexes[i]];
			sortRef[i][1] = i;
			
			byte cat = categories[i];
			// The following record is the next subIndex, or the first of the next category after a
			// category's last; the last record of the last category keeps its own offset.
			byte subIndex = (byte) (subIndexes[i] + 1);

			if ((subIndex > (questionOffsets[cat].length - 1)) && (cat < questionOffsets.length - 1))
			{
				subIndex = 0;
				cat++;
			}
			else if (subIndex > (questionOffsets[cat].length - 1))
			{
				subIndex--;
			}
			
			sortRef[i][2] = questionOffsets[cat][subIndex];
		}
		
		boolean swapped;
		
		// Bubble sort by offset so the forward-only stream meets the records in file order.
		do
		{
			swapped = false;
			
			for (byte i = 0; i < sortRef.length - 1; i++)
			{
				if (sortRef[i][0] > sortRef[i + 1][0])
				{
					int[] temp = sortRef[i];
					sortRef[i] = sortRef[i + 1];
					sortRef[i + 1] = temp;
					swapped = true;
				}
			}
		} while (swapped == true);
		
		try
		{
			in = new DataInputStream(getClass().getResourceAsStream(varsResource));
			int skipCount = 0;
			
			for (byte i = 0; i < sortRef.length; i++)
			{
				// A pair drawn twice (isBlockedAt lets two through) takes the record already read,
				// as the stream cannot go back to it.
				if ((i > 0) && (sortRef[i][0] == sortRef[i - 1][0]))
				{
					questions[sortRef[i][1]] = questions[sortRef[i - 1][1]];
					hints[sortRef[i][1]] = hints[sortRef[i - 1][1]];
					optionIndexes[sortRef[i][1]] = optionIndexes[sortRef[i - 1][1]];
					optionScores[sortRef[i][1]] = optionScores[sortRef[i - 1][1]];
					continue;
				}
				
				while (skipCount < sortRef[i][0])
				{
					skipCount += in.skipBytes(sortRef[i][0] - skipCount);
				}
				
				questions[sortRef[i][1]] = in.readUTF();
				hints[sortRef[i][1]] = in.readUTF();
				// Record layout: question UTF, hint UTF, option count byte, then a phrase index
				// byte and a score byte per option.
				byte optionCount = in.readByte();
				optionIndexes[sortRef[i][1]] = new byte[optionCount];
				optionScores[sortRef[i][1]] = new byte[optionCount];
				
				for (byte j = 0; j < optionCount; j++)
				{
					optionIndexes[sortRef[i][1]][j] = in.readByte();
					optionScores[sortRef[i][1]][j] = in.readByte();
				}
				
				// Sets skipCount to the following record's offset instead of counting bytes read,
				// relying on the offset table matching record lengths.
				skipCount += sortRef[i][2] - sortRef[i][0];
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
