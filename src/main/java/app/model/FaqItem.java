/*
 * Holds one question, its answer and its position; the no-argument constructor and the setters let
 * a mapper fill it.
 */
package app.model;

/**
 * One question and answer under FAQ/question-answer/<categoryId>. position is kept as text.
 */
public class FaqItem {
    private String question;
    private String answer;
    /**
     * As text, "10" sorts before "2", so ordering by this value is by character, not by number.
     */
    private String position;

    public FaqItem() {
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getPosition() {
        return position;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
